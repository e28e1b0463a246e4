/*
 * Process-wide int buffer reused for rasterizing; it grows when a wider area is requested and
 * never shrinks, so asking for 100 and then 80 returns the same 100-element array.
 */
package jp.co.dalvozo.mecl;

/**
 * ビットマップの Java 側バッファ共有クラス
 * 
 */
public class SharedBuffer {
	private static SharedBuffer instance = null;
	
	private int [] rasterizeBuffer = null;
		
	public static SharedBuffer getInstance() {
		if ( instance == null ) {
			instance = new SharedBuffer();
		}	

		return instance;
	}	
		
	public int [] getRasterizeBuffer(int areaW) {
		if ( rasterizeBuffer == null || (rasterizeBuffer.length < areaW)) {
			rasterizeBuffer = null;
			rasterizeBuffer = new int [areaW];			
		}
		
		return rasterizeBuffer;
	}
}
