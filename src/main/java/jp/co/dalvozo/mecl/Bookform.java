/*
 * Holds the page and typesetting settings of one book layout as 85 int fields with defaults, each
 * read and written through its own getter and setter. toArray and loadFromArray map the fields to
 * a single fixed index order. The array constructor and set rely on that order, so both methods
 * must change together when a field is added or moved. Most values are stored and returned exactly
 * as passed. The character sizes and the two advances kept in jiOkuriRaw and gyoOkuriRaw are held
 * raw and converted only in their getters and setters.
 */
package jp.co.dalvozo.mecl;

public class Bookform {

	public static final int UTR50_REV6 = 0;
	public static final int UTR50_REV11 = 1;

	/**
	 * Neither paper size has an initializer, so both read 0 until set or loaded from an array.
	 */
	private int paperSizeH; // 用紙サイズ（縦）
	private int paperSizeW; // 用紙サイズ（横）
	/**
	 * Declared among the first fields but carried at index 74 of the array form, so declaration
	 * order is not array order.
	 */
	private int bNoAdjustBoxline = 0; // フローボックスをmecl側で自動調整させるか（ツールでコントロール）
	private int bMihiraki = 0; // 未開きオプション
	private int nToji = 1; // 表示ページモード
	private int textDir = 1; // 文字方向
	private int danNum = 1; // 段組

	private int fNoKanji = 1; // 漢字組版用フォント番号
	private int fNoKana = 1; // 仮名組版用フォント番号
	private int fNoRoman = 1; // ロー字組版用フォント番号
	private int fNoKjHashira = 1; // 漢字柱用フォント番号
	private int fNoKnHashira = 1; // 仮名柱用フォント番号
	private int fNoRoHashira = 1; // ロー字柱用フォント番号
	private int fNoNombre = 1; // ノンブル用フォント番号
	private int fNoRuby = 1; // ルビ用フォント番号

	/**
	 * Height counterpart of charSizeWRaw, in the same unit; the default 45861 reads back from
	 * getCharSizeH as 130.
	 */
	private int charSizeHRaw = 45861;

	private int charSizeWRaw = 45861; // 組文字サイズ （W:横／H:縦）（μ単位）
	private int charColor = 0; // 組文字色(COLORREF)
	private int jiOkuriRaw = 10000; // 字送り（μ単位）
	/**
	 * getGyoOkuri truncates when dividing by 1000, so both the default 17000 and a raw 17500 read
	 * back as 17.
	 */
	private int gyoOkuriRaw = 17000; // 行送り（μ単位）
	private int danKan = 17000; // 段間（μ単位）
	private int akiTop = 20000; // 版面上アキ（μ単位）
	private int akiBottom = 20000; // 版面下アキ（μ単位）
	private int akiLIn = 20000; // 版面左（縦組み時）／右*アキ（μ単位）
	private int akiROut = 20000; // 版面右（縦組み時）／左*アキ（μ単位）
	private int danCharMax = 25; // 段内字数
	private int bGyokan = 0; // 行間拡張指定
	private int bJisuJiOkuri = 1; // 自動字詰め：字送り
	private int bJisuGyoOkuri = 1; // 自動字詰め：行送り
	private int bJisuDanKan = 1; // 自動字詰め：段間
	private int bJisuAkiTop = 1; // 自動字詰め：アキ上
	private int bJisuAkiBottom = 1; // 自動字詰め：アキ下
	private int bJisuAkiLIn = 1; // 自動字詰め：アキ左／右
	private int bJisuAkiROut = 1; // 自動字詰め：アキ右／左
	private int bJisuIntHasNom = 1; // 自動字詰め：柱とノンブルの間隔
	private int bPerCszHashira = 0; // 柱に対する％モード
	private int bPerCszNombre = 0; // ノンブルに対する％モード
	private int placeHashira = 1; // 柱配置
	private int placeNombre = 2; // ノンブル配置
	private int charNombre = 0; // ノンブル指定字
	private int cszHashira = 28222; // 柱サイズ（μ単位）
	private int cszNombre = 28222; // ノンブルサイズ（μ単位）
	private int cclrHashira = 0; // 柱色
	private int cclrNombre = 0; // ノンブル色
	private int intHasNom = 10000; // 柱とノンブルの間隔（μ単位）
	private int hakiHeader = 30000; // 柱上アキ（μ単位）
	private int vakiHeader = 30000; // 柱右アキ（μ単位）
	private int hakiFooter = 30000; // ノンブル下アキ（μ単位）
	private int vakiFooter = 30000; // ノンブル左アキ（μ単位）
	private int bJisuHakiHeader = 0; // 自動字詰め：柱上アキ
	private int bJisuVakiHeader = 0; // 自動字詰め：柱右アキ
	private int bJisuHakiFooter = 0; // 自動字詰め：ノンブル上アキ
	private int bJisuVakiFooter = 0; // 自動字詰め：ノンブル左アキ
	private int nKinsoku = 0; // ＪＩＳ禁則方式指定
	private int bBurasage = 1; // ぶら下げ調整オプション
	private int bGyoParen = 1; // 行頭括弧開き調整オプション
	private int b4aki = 1; // ４分アキ（ＣＳカッコ類閉じ約物後）の有効／無効指定オプション
	private int bRuby = 1; // 全ルビ処理等の有効／無効指定オプション
	private int bRubyKata = 1; // ルビ文の片仮名化オプション
	private int bRubyJustYoko = 1; // ルビ端の詰め込み／開けオプション（横組み用）
	private int bRubyJustTate = 1; // ルビ端の詰め込み／開けオプション（縦組み用）
	private int bRubyKake = 1; //長音の掛け処理オプション
	private int bYosokuAki = 1; // 行頭約物による行内アキ調整オプション
	private int bChoOnAki = 1; // 長音の直前直後のアキ調整指定オプション
	private int bKakkoAki = 0; // 括弧類開き閉じのアキ調整オプション
	private int kindTayoAuto = 1; // 多様ＣＳ：ＣＳ変形指定
	private int jisuTayoAuto = 2; // 多様ＣＳ：自動字詰め指定
	private int bCompatiMCBook = 0; // mecl_lib与互換BOOK
	private int showHashira = 0;
	private int bTurnRomanAuto = 0; // 縦組用ロー字組版の時の角度自動付与
	private int bLogicHyphen = 0; // UTR#50 Rev11用指定
	private int kindGyoAlign = 0; // 行揃処理指定
	private int bTentukiStartGyo = 0; // 行頭欧文中点オプション
	private int bTentuki = 0; // 中点縦組指定オプション
	/**
	 * getJiOkuri and setJiOkuri read this field to decide whether the 10000 offset applies. Only
	 * the exact value 1 turns it on.
	 */
	private int bJikan = 0; // 時間組版オプション
	private int bKeepCIDCode = 0; // CIDコード保持
	private int nTayoEM = 0; // 多様体: EM指定指定
	private int ligature = 0; // 合字組版
	private int lang = 0; // 対応言語情報
	private int vertRev = 0; // 縦書反転処理
	private int bIgnoreIndentByFloat = 0; // float，indentなどの構造体の復帰を行うか
	private int bCorrectCMap = 0; //フォント辞書に記述されているCMapと実際のフォントが持っているUnicodeを比較をして欠損があれば補う
	private int bAutoRepQuote = 0; // 多様CS:総ルビ時ルビ文 代替ルビ処理
	private int applyRubyFont = 0;// ルビ欠損時にuniadobe字形をフォールバック
	/**
	 * This is the last slot, index 84, which is why an array must hold at least 85 entries.
	 */
	private int noAdjustFloatingPos = 0;
	
	/**
	 * Copies buff[0] through buff[84] into the fields in the order toArray writes them, taking raw
	 * fields as stored without unit conversion. An array shorter than 85 throws
	 * ArrayIndexOutOfBoundsException after the earlier fields are already overwritten. Extra
	 * entries are ignored.
	 */
	private void loadFromArray(int[] buff) {
		this.paperSizeH = buff[0];
		this.paperSizeW = buff[1];
		this.bMihiraki = buff[2];
		this.nToji = buff[3];
		this.textDir = buff[4];
		this.danNum = buff[5];
		this.fNoKanji = buff[6];
		this.fNoKana = buff[7];
		this.fNoRoman = buff[8];
		this.fNoKjHashira = buff[9];
		this.fNoKnHashira = buff[10];
		this.fNoRoHashira = buff[11];
		this.fNoNombre = buff[12];
		this.fNoRuby = buff[13];
		this.charSizeHRaw = buff[14];
		this.charSizeWRaw = buff[15];
		this.charColor = buff[16];
		this.jiOkuriRaw = buff[17];
		this.gyoOkuriRaw = buff[18];
		this.danKan = buff[19];
		this.akiTop = buff[20];
		this.akiBottom = buff[21];
		this.akiLIn = buff[22];
		this.akiROut = buff[23];
		this.danCharMax = buff[24];
		this.bGyokan = buff[25];
		this.bJisuJiOkuri = buff[26];
		this.bJisuGyoOkuri = buff[27];
		this.bJisuDanKan = buff[28];
		this.bJisuAkiTop = buff[29];
		this.bJisuAkiBottom = buff[30];
		this.bJisuAkiLIn = buff[31];
		this.bJisuAkiROut = buff[32];
		this.bJisuIntHasNom = buff[33];
		this.bPerCszHashira = buff[34];
		this.bPerCszNombre = buff[35];
		this.placeHashira = buff[36];
		this.placeNombre = buff[37];
		this.charNombre = buff[38];
		this.cszHashira = buff[39];
		this.cszNombre = buff[40];
		this.cclrHashira = buff[41];
		this.cclrNombre = buff[42];
		this.intHasNom = buff[43];
		this.hakiHeader = buff[44];
		this.vakiHeader = buff[45];
		this.hakiFooter = buff[46];
		this.vakiFooter = buff[47];
		this.bJisuHakiHeader = buff[48];
		this.bJisuVakiHeader = buff[49];
		this.bJisuHakiFooter = buff[50];
		this.bJisuVakiFooter = buff[51];
		this.nKinsoku = buff[52];
		this.bBurasage = buff[53];
		this.bGyoParen = buff[54];
		this.b4aki = buff[55];
		this.bRuby = buff[56];
		this.bRubyKata = buff[57];
		this.bRubyJustYoko = buff[58];
		this.bRubyJustTate = buff[59];
		this.bRubyKake = buff[60];
		this.bYosokuAki = buff[61];
		this.bChoOnAki = buff[62];
		this.bKakkoAki = buff[63];
		this.kindTayoAuto = buff[64];
		this.jisuTayoAuto = buff[65];
		this.bCompatiMCBook = buff[66];
		this.showHashira = buff[67];
		this.bTurnRomanAuto = buff[68];
		this.bLogicHyphen = buff[69];
		this.kindGyoAlign = buff[70];
		this.bTentukiStartGyo = buff[71];
		this.bTentuki = buff[72];
		this.bJikan = buff[73];
		this.bNoAdjustBoxline = buff[74];
		this.bKeepCIDCode = buff[75];
		this.nTayoEM = buff[76];
		this.ligature = buff[77];
		this.lang = buff[78];
		this.vertRev = buff[79];
		this.bIgnoreIndentByFloat = buff[80];
		this.bCorrectCMap = buff[81];
		this.bAutoRepQuote = buff[82];
		this.applyRubyFont = buff[83];
		this.noAdjustFloatingPos = buff[84];
	}

	/**
	 * Leaves every field at its declared default.
	 */
	public Bookform() {
	}

	/**
	 * The ints are copied into fields, so later changes to buff do not affect this form.
	 */
	public Bookform(int[] buff) {
		this.loadFromArray(buff);
	}
	
	public int getAkiBottom() {
		return akiBottom;
	}

	public int getAkiL_In() {
		return akiLIn;
	}

	public int getAkiR_Out() {
		return akiROut;
	}

	public int getAkiTop() {
		return akiTop;
	}

	public int getApplyRubyFont() {
		return applyRubyFont;
	}

	public int getB4aki() {
		return b4aki;
	}

	public int getCclrHashira() {
		return cclrHashira;
	}

	public int getCclrNombre() {
		return cclrNombre;
	}

	public int getCharColor() {
		return charColor;
	}

	public int getCharNombre() {
		return charNombre;
	}

	public int getCharSizeH() {
		// Dividing by 0.352778 and then by 1000 equals dividing by 352.778, and adding 0.5 before
		// the cast rounds half up. The default 45861 gives 129.9996 + 0.5, which truncates to 130.
		return (int) (charSizeHRaw / 0.352778 / 1000 + 0.5);
	}

	public int getCharSizeW() {
		return (int) (charSizeWRaw / 0.352778 / 1000 + 0.5);
	}

	public int getCszHashira() {
		// Returned as stored, in the raw unit of charSizeHRaw rather than the unit getCharSizeH
		// returns.
		return cszHashira;
	}

	public int getCszNombre() {
		return cszNombre;
	}

	public int getDanCharMax() {
		return danCharMax;
	}

	public int getDanKan() {
		// Returned raw, unlike getGyoOkuri and getJiOkuri, which divide by 1000. The same holds
		// for the aki, header and footer spacing getters.
		return danKan;
	}

	public int getDanNum() {
		return danNum;
	}

	public int getGyoOkuri() {
		// Integer division drops any remainder below 1000.
		return gyoOkuriRaw / 1000;
	}

	public int getHakiFooter() {
		return hakiFooter;
	}

	public int getHakiHeader() {
		return hakiHeader;
	}

	public int getIntHasNom() {
		return intHasNom;
	}

	public int getJiOkuri() {
		// With bJikan == 1 the raw value is offset by 10000 before dividing, undoing setJiOkuri.
		// The default raw 10000 then gives 20.
		return bJikan == 1 ? (jiOkuriRaw + 10000) / 1000 : jiOkuriRaw / 1000;
	}

	public int getJisuTayoAuto() {
		return jisuTayoAuto;
	}

	public int getKindGyoAlign() {
		return kindGyoAlign;
	}

	public int getKindTayoAuto() {
		return kindTayoAuto;
	}

	public int getLang() {
		return lang;
	}

	public int getLigature() {
		return ligature;
	}

	public int getNoAdjustFloatingPos() {
		return noAdjustFloatingPos;
	}

	public int getPaperSizeH() {
		return paperSizeH;
	}

	public int getPaperSizeW() {
		return paperSizeW;
	}

	public int getPlaceHashira() {
		return placeHashira;
	}

	public int getPlaceNombre() {
		return placeNombre;
	}

	public int getShowHashira() {
		return showHashira;
	}

	public int getTextDir() {
		return textDir;
	}

	public int getVakiFooter() {
		return vakiFooter;
	}

	public int getVakiHeader() {
		return vakiHeader;
	}

	public int getVertRev() {
		return vertRev;
	}

	public int getbAutoRepQuote() {
		return bAutoRepQuote;
	}

	public int getbBurasage() {
		return bBurasage;
	}

	public int getbChoOnAki() {
		return bChoOnAki;
	}

	public int getbCompati_MCBook() {
		return bCompatiMCBook;
	}

	public int getbCorrectCMap() {
		return bCorrectCMap;
	}

	public int getbGyoParen() {
		return bGyoParen;
	}

	public int getbGyokan() {
		return bGyokan;
	}

	public int getbIgnoreIndentByFloat() {
		return bIgnoreIndentByFloat;
	}

	public int getbJikan() {
		return bJikan;
	}

	public int getbJisu_akiBottom() {
		return bJisuAkiBottom;
	}

	public int getbJisu_akiL_In() {
		return bJisuAkiLIn;
	}

	public int getbJisu_akiR_Out() {
		return bJisuAkiROut;
	}

	public int getbJisu_akiTop() {
		return bJisuAkiTop;
	}

	public int getbJisu_danKan() {
		return bJisuDanKan;
	}

	public int getbJisu_gyoOkuri() {
		return bJisuGyoOkuri;
	}

	public int getbJisu_hakiFooter() {
		return bJisuHakiFooter;
	}

	public int getbJisu_hakiHeader() {
		return bJisuHakiHeader;
	}

	public int getbJisu_intHasNom() {
		return bJisuIntHasNom;
	}

	public int getbJisu_jiOkuri() {
		return bJisuJiOkuri;
	}

	public int getbJisu_vakiFooter() {
		return bJisuVakiFooter;
	}

	public int getbJisu_vakiHeader() {
		return bJisuVakiHeader;
	}

	public int getbKakkoAki() {
		return bKakkoAki;
	}

	public int getbKeepCIDCode() {
		return bKeepCIDCode;
	}

	public int getbLogicHyphen() {
		return bLogicHyphen;
	}

	public int getbMihiraki() {
		return bMihiraki;
	}

	public int getbNoAdjustBoxline() {
		return bNoAdjustBoxline;
	}

	public int getbPer_cszHashira() {
		return bPerCszHashira;
	}

	public int getbPer_cszNombre() {
		return bPerCszNombre;
	}

	public int getbRuby() {
		return bRuby;
	}

	public int getbRubyJustTate() {
		return bRubyJustTate;
	}

	public int getbRubyJustYoko() {
		return bRubyJustYoko;
	}

	public int getbRubyKake() {
		return bRubyKake;
	}

	public int getbRubyKata() {
		return bRubyKata;
	}

	public int getbTentuki() {
		return bTentuki;
	}

	public int getbTentukiStartGyo() {
		return bTentukiStartGyo;
	}

	public int getbTurnRomanAuto() {
		return bTurnRomanAuto;
	}

	public int getbYosokuAki() {
		return bYosokuAki;
	}

	public int getfNoKana() {
		return fNoKana;
	}

	public int getfNoKanji() {
		return fNoKanji;
	}

	public int getfNoKjHashira() {
		return fNoKjHashira;
	}

	public int getfNoKnHashira() {
		return fNoKnHashira;
	}

	public int getfNoNombre() {
		return fNoNombre;
	}

	public int getfNoRoHashira() {
		return fNoRoHashira;
	}

	public int getfNoRoman() {
		return fNoRoman;
	}

	public int getfNoRuby() {
		return fNoRuby;
	}

	public int getnKinsoku() {
		return nKinsoku;
	}

	public int getnTayoEM() {
		return nTayoEM;
	}

	public int getnToji() {
		return nToji;
	}

	/**
	 * Round-trips otherForm through toArray and loadFromArray, so every field, raw ones included,
	 * is copied unconverted. The two forms share no array afterwards, and a null otherForm throws
	 * NullPointerException.
	 */
	public void set(Bookform otherForm) {
		this.loadFromArray(otherForm.toArray());
	}

	public void setAkiBottom(int akiBottom) {
		this.akiBottom = akiBottom;
	}

	public void setAkiL_In(int akiLIn) {
		this.akiLIn = akiLIn;
	}

	public void setAkiR_Out(int akiROut) {
		this.akiROut = akiROut;
	}

	public void setAkiTop(int akiTop) {
		this.akiTop = akiTop;
	}

	public void setApplyRubyFont(int applyRubyFont) {
		this.applyRubyFont = applyRubyFont;
	}

	public void setB4aki(int b4aki) {
		this.b4aki = b4aki;
	}

	public void setCclrHashira(int cclrHashira) {
		this.cclrHashira = cclrHashira;
	}

	public void setCclrNombre(int cclrNombre) {
		this.cclrNombre = cclrNombre;
	}

	public void setCharColor(int charColor) {
		this.charColor = charColor;
	}

	public void setCharNombre(int charNombre) {
		this.charNombre = charNombre;
	}

	public void setCharSizeH(int charSizeH) {
		// Multiplies by 352.778 and truncates without rounding. An input of 130 gives 45861.14,
		// stored as 45861, which the getter's rounding turns back into 130.
		this.charSizeHRaw = (int) (charSizeH * 0.352778 * 1000);
	}

	public void setCharSizeW(int charSizeW) {
		// Same conversion as setCharSizeH, applied to the width.
		this.charSizeWRaw = (int) (charSizeW * 0.352778 * 1000);
	}

	public void setCszHashira(int cszHashira) {
		// Stored as passed, so callers must give the raw unit the default 28222 uses, not the unit
		// of getCharSizeH.
		this.cszHashira = cszHashira;
	}

	public void setCszNombre(int cszNombre) {
		this.cszNombre = cszNombre;
	}

	public void setDanCharMax(int danCharMax) {
		this.danCharMax = danCharMax;
	}

	/**
	 * Stored unconverted, unlike setGyoOkuri, so the caller passes the raw micro unit the field
	 * keeps.
	 */
	public void setDanKan(int danKan) {
		this.danKan = danKan;
	}

	public void setDanNum(int danNum) {
		this.danNum = danNum;
	}

	public void setGyoOkuri(int gyoOkuri) {
		// Inverse of getGyoOkuri for whole values. Inputs above 2147483 overflow the int product.
		this.gyoOkuriRaw = gyoOkuri * 1000;
	}

	public void setHakiFooter(int hakiFooter) {
		this.hakiFooter = hakiFooter;
	}

	public void setHakiHeader(int hakiHeader) {
		this.hakiHeader = hakiHeader;
	}

	public void setIntHasNom(int intHasNom) {
		this.intHasNom = intHasNom;
	}

	/**
	 * The offset is chosen from bJikan at the time of this call. With bJikan 0, setJiOkuri(10)
	 * stores 10000; if bJikan then becomes 1, getJiOkuri reads 20, so set bJikan first.
	 */
	public void setJiOkuri(int jiOkuri) {
		if (bJikan == 1) {
			jiOkuriRaw = jiOkuri * 1000 - 10000;
		} else {
			jiOkuriRaw = jiOkuri * 1000;
		}
	}

	public void setJisuTayoAuto(int jisuTayoAuto) {
		this.jisuTayoAuto = jisuTayoAuto;
	}

	public void setKindGyoAlign(int kindGyoAlign) {
		this.kindGyoAlign = kindGyoAlign;
	}

	public void setKindTayoAuto(int kindTayoAuto) {
		this.kindTayoAuto = kindTayoAuto;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public void setLigature(int ligature) {
		this.ligature = ligature;
	}

	public void setNoAdjustFloatingPos(int noAdjustFloatingPos) {
		this.noAdjustFloatingPos = noAdjustFloatingPos;
	}

	public void setPaperSizeH(int paperSizeH) {
		this.paperSizeH = paperSizeH;
	}

	public void setPaperSizeW(int paperSizeW) {
		this.paperSizeW = paperSizeW;
	}

	public void setPlaceHashira(int placeHashira) {
		this.placeHashira = placeHashira;
	}

	public void setPlaceNombre(int placeNombre) {
		this.placeNombre = placeNombre;
	}

	public void setShowHashira(int showHashira) {
		this.showHashira = showHashira;
	}

	public void setTextDir(int textDir) {
		this.textDir = textDir;
	}

	public void setVakiFooter(int vakiFooter) {
		this.vakiFooter = vakiFooter;
	}

	public void setVakiHeader(int vakiHeader) {
		this.vakiHeader = vakiHeader;
	}

	public void setVertRev(int vertRev) {
		this.vertRev = vertRev;
	}

	public void setbAutoRepQuote(int bAutoRepQuote) {
		this.bAutoRepQuote = bAutoRepQuote;
	}

	public void setbBurasage(int bBurasage) {
		this.bBurasage = bBurasage;
	}

	public void setbChoOnAki(int bChoOnAki) {
		this.bChoOnAki = bChoOnAki;
	}

	public void setbCompati_MCBook(int bCompatiMCBook) {
		this.bCompatiMCBook = bCompatiMCBook;
	}

	public void setbCorrectCMap(int bCorrectCMap) {
		this.bCorrectCMap = bCorrectCMap;
	}

	public void setbGyoParen(int bGyoParen) {
		this.bGyoParen = bGyoParen;
	}

	public void setbGyokan(int bGyokan) {
		this.bGyokan = bGyokan;
	}

	public void setbIgnoreIndentByFloat(int bIgnoreIndentByFloat) {
		this.bIgnoreIndentByFloat = bIgnoreIndentByFloat;
	}

	/**
	 * Changing this to or from 1 leaves jiOkuriRaw alone, so the value getJiOkuri reports shifts
	 * by 10.
	 */
	public void setbJikan(int bJikan) {
		this.bJikan = bJikan;
	}

	public void setbJisu_akiBottom(int bJisuAkiBottom) {
		this.bJisuAkiBottom = bJisuAkiBottom;
	}

	public void setbJisu_akiL_In(int bJisuAkiLIn) {
		this.bJisuAkiLIn = bJisuAkiLIn;
	}

	public void setbJisu_akiR_Out(int bJisuAkiROut) {
		this.bJisuAkiROut = bJisuAkiROut;
	}

	public void setbJisu_akiTop(int bJisuAkiTop) {
		this.bJisuAkiTop = bJisuAkiTop;
	}

	public void setbJisu_danKan(int bJisuDanKan) {
		this.bJisuDanKan = bJisuDanKan;
	}

	public void setbJisu_gyoOkuri(int bJisuGyoOkuri) {
		this.bJisuGyoOkuri = bJisuGyoOkuri;
	}

	public void setbJisu_hakiFooter(int bJisuHakiFooter) {
		this.bJisuHakiFooter = bJisuHakiFooter;
	}

	public void setbJisu_hakiHeader(int bJisuHakiHeader) {
		this.bJisuHakiHeader = bJisuHakiHeader;
	}

	public void setbJisu_intHasNom(int bJisuIntHasNom) {
		this.bJisuIntHasNom = bJisuIntHasNom;
	}

	public void setbJisu_jiOkuri(int bJisuJiOkuri) {
		this.bJisuJiOkuri = bJisuJiOkuri;
	}

	public void setbJisu_vakiFooter(int bJisuVakiFooter) {
		this.bJisuVakiFooter = bJisuVakiFooter;
	}

	public void setbJisu_vakiHeader(int bJisuVakiHeader) {
		this.bJisuVakiHeader = bJisuVakiHeader;
	}

	public void setbKakkoAki(int bKakkoAki) {
		this.bKakkoAki = bKakkoAki;
	}

	public void setbKeepCIDCode(int bKeepCIDCode) {
		this.bKeepCIDCode = bKeepCIDCode;
	}

	public void setbLogicHyphen(int bLogicHyphen) {
		this.bLogicHyphen = bLogicHyphen;
	}

	public void setbMihiraki(int bMihiraki) {
		this.bMihiraki = bMihiraki;
	}

	public void setbNoAdjustBoxline(int bNoAdjustBoxline) {
		this.bNoAdjustBoxline = bNoAdjustBoxline;
	}

	public void setbPer_cszHashira(int bPerCszHashira) {
		this.bPerCszHashira = bPerCszHashira;
	}

	public void setbPer_cszNombre(int bPerCszNombre) {
		this.bPerCszNombre = bPerCszNombre;
	}

	public void setbRuby(int bRuby) {
		this.bRuby = bRuby;
	}

	public void setbRubyJustTate(int bRubyJustTate) {
		this.bRubyJustTate = bRubyJustTate;
	}

	public void setbRubyJustYoko(int bRubyJustYoko) {
		this.bRubyJustYoko = bRubyJustYoko;
	}

	public void setbRubyKake(int bRubyKake) {
		this.bRubyKake = bRubyKake;
	}

	public void setbRubyKata(int bRubyKata) {
		this.bRubyKata = bRubyKata;
	}

	public void setbTentuki(int bTentuki) {
		this.bTentuki = bTentuki;
	}

	public void setbTentukiStartGyo(int bTentukiStartGyo) {
		this.bTentukiStartGyo = bTentukiStartGyo;
	}

	public void setbTurnRomanAuto(int bTurnRomanAuto) {
		this.bTurnRomanAuto = bTurnRomanAuto;
	}

	public void setbYosokuAki(int bYosokuAki) {
		this.bYosokuAki = bYosokuAki;
	}

	public void setfNoKana(int fNoKana) {
		this.fNoKana = fNoKana;
	}

	public void setfNoKanji(int fNoKanji) {
		this.fNoKanji = fNoKanji;
	}

	public void setfNoKjHashira(int fNoKjHashira) {
		this.fNoKjHashira = fNoKjHashira;
	}

	public void setfNoKnHashira(int fNoKnHashira) {
		this.fNoKnHashira = fNoKnHashira;
	}

	public void setfNoNombre(int fNoNombre) {
		this.fNoNombre = fNoNombre;
	}

	public void setfNoRoHashira(int fNoRoHashira) {
		this.fNoRoHashira = fNoRoHashira;
	}

	public void setfNoRoman(int fNoRoman) {
		this.fNoRoman = fNoRoman;
	}

	public void setfNoRuby(int fNoRuby) {
		this.fNoRuby = fNoRuby;
	}

	public void setnKinsoku(int nKinsoku) {
		this.nKinsoku = nKinsoku;
	}

	public void setnTayoEM(int nTayoEM) {
		this.nTayoEM = nTayoEM;
	}

	public void setnToji(int nToji) {
		this.nToji = nToji;
	}

	public int[] toArray() {
		// Each call builds a new 85-entry array whose indices match loadFromArray one for one. Raw
		// fields go in as stored: the character sizes at 14 and 15 and the advances at 17 and 18
		// are not in getter units.
		int[] buff = new int[85];
		buff[0] = this.paperSizeH;
		buff[1] = this.paperSizeW;
		buff[2] = this.bMihiraki;
		buff[3] = this.nToji;
		buff[4] = this.textDir;
		buff[5] = this.danNum;
		buff[6] = this.fNoKanji;
		buff[7] = this.fNoKana;
		buff[8] = this.fNoRoman;
		buff[9] = this.fNoKjHashira;
		buff[10] = this.fNoKnHashira;
		buff[11] = this.fNoRoHashira;
		buff[12] = this.fNoNombre;
		buff[13] = this.fNoRuby;
		buff[14] = this.charSizeHRaw;
		buff[15] = this.charSizeWRaw;
		buff[16] = this.charColor;
		buff[17] = this.jiOkuriRaw;
		buff[18] = this.gyoOkuriRaw;
		buff[19] = this.danKan;
		buff[20] = this.akiTop;
		buff[21] = this.akiBottom;
		buff[22] = this.akiLIn;
		buff[23] = this.akiROut;
		buff[24] = this.danCharMax;
		buff[25] = this.bGyokan;
		buff[26] = this.bJisuJiOkuri;
		buff[27] = this.bJisuGyoOkuri;
		buff[28] = this.bJisuDanKan;
		buff[29] = this.bJisuAkiTop;
		buff[30] = this.bJisuAkiBottom;
		buff[31] = this.bJisuAkiLIn;
		buff[32] = this.bJisuAkiROut;
		buff[33] = this.bJisuIntHasNom;
		buff[34] = this.bPerCszHashira;
		buff[35] = this.bPerCszNombre;
		buff[36] = this.placeHashira;
		buff[37] = this.placeNombre;
		buff[38] = this.charNombre;
		buff[39] = this.cszHashira;
		buff[40] = this.cszNombre;
		buff[41] = this.cclrHashira;
		buff[42] = this.cclrNombre;
		buff[43] = this.intHasNom;
		buff[44] = this.hakiHeader;
		buff[45] = this.vakiHeader;
		buff[46] = this.hakiFooter;
		buff[47] = this.vakiFooter;
		buff[48] = this.bJisuHakiHeader;
		buff[49] = this.bJisuVakiHeader;
		buff[50] = this.bJisuHakiFooter;
		buff[51] = this.bJisuVakiFooter;
		buff[52] = this.nKinsoku;
		buff[53] = this.bBurasage;
		buff[54] = this.bGyoParen;
		buff[55] = this.b4aki;
		buff[56] = this.bRuby;
		buff[57] = this.bRubyKata;
		buff[58] = this.bRubyJustYoko;
		buff[59] = this.bRubyJustTate;
		buff[60] = this.bRubyKake;
		buff[61] = this.bYosokuAki;
		buff[62] = this.bChoOnAki;
		buff[63] = this.bKakkoAki;
		buff[64] = this.kindTayoAuto;
		buff[65] = this.jisuTayoAuto;
		buff[66] = this.bCompatiMCBook;
		buff[67] = this.showHashira;
		buff[68] = this.bTurnRomanAuto;
		buff[69] = this.bLogicHyphen;
		buff[70] = this.kindGyoAlign;
		buff[71] = this.bTentukiStartGyo;
		buff[72] = this.bTentuki;
		buff[73] = this.bJikan;
		buff[74] = this.bNoAdjustBoxline;
		buff[75] = this.bKeepCIDCode;
		buff[76] = this.nTayoEM;
		buff[77] = this.ligature;
		buff[78] = this.lang;
		buff[79] = this.vertRev;
		buff[80] = this.bIgnoreIndentByFloat;
		buff[81] = this.bCorrectCMap;
		buff[82] = this.bAutoRepQuote;
		buff[83] = this.applyRubyFont;
		buff[84] = this.noAdjustFloatingPos;
		return buff;
	}

	@Override
	public String toString() {
		// Delegates to Object.toString, so the text shows the class name and hash code, not the
		// settings.
		return super.toString();
	}
}
