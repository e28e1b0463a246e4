/*
 * Models an image split into levels of tiles. The outer object holds the overall width and height
 * and an array of levels. Each level holds its size, its tile array and a count of tiles prepared
 * so far. Each tile holds a bitmap, a show state, an alpha, a path, a rectangle and a priority.
 * Element 0 of the level array is read as the high-quality level. dispose walks from the levels
 * down to the tiles and recycles every tile bitmap, so no tile can be drawn afterwards.
 */
package jp.co.dalvozo.common.components.internal;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MrswSlicesComponents {

    private int width;
    private int height;

    private LevelComponents[] levels;

    public MrswSlicesComponents() {
        this.width = 0;
        this.height = 0;
    	this.levels = null;
    }

	/**
	 * Skips a null array and null levels, so it can run before setLevels or a second time; on a
	 * repeat call every tile bitmap is already null.
	 */
	public void dispose() {
		if ( this.levels != null ) {
			for ( LevelComponents level : this.levels ) {
				if ( level != null ) {
					level.dispose();
				}
			}
		}
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * When an array is set, it must have at least one element, because an empty array throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	public LevelComponents getHighQualityLevel() {
		if ( this.levels != null ) {
			return this.levels[ 0 ];
		} else {
			return null;
		}
	}

	public TileComponents[] getHighQualityLevelTiles() {
		if ( this.levels != null ) {
			return this.levels[ 0 ].getTiles();
		} else {
			return null;
		}
	}

	/**
	 * Returns null only when no array is set; an index outside the array throws instead.
	 */
	public LevelComponents getLevel( int index ) {
        if ( this.levels != null ) {
            return this.levels[ index ];
        } else {
        	return null;
        }
	}

	public LevelComponents[] getLevels() {
        return this.levels;
    }

	public int getWidth() {
		return this.width;
	}

	public void setHeight( int height ) {
		this.height = height;
	}

	public void setLevels( LevelComponents[] levels ) {
		this.levels = levels;
	}

	public void setWidth( int width ) {
		this.width = width;
	}

	public static class LevelComponents {

		private int width;
		private int height;

		private TileComponents[] tiles;
		private int preparedTileCount;

        public LevelComponents() {
            this.width = 0;
            this.height = 0;
        	this.tiles = null;
        	this.preparedTileCount = 0;
        }

		public void dispose() {
			if ( this.tiles != null ) {
				for ( TileComponents tile : this.tiles ) {
					if ( tile != null ) {
						tile.dispose();
					}
				}
			}
		}

		public int getHeight() {
			return this.height;
		}

		public int getPreparedTileCount() {
			return this.preparedTileCount;
		}

		public TileComponents[] getTiles() {
			return this.tiles;
		}

		public int getWidth() {
			return this.width;
		}

		/**
		 * A level is complete when the count supplied by the caller equals the tile count, e.g. 12
		 * of 12. The count is never raised here, so the tile loader must call
		 * setPreparedTileCount, and with no tiles set this returns false.
		 */
		public boolean isPrepareCompleted() {
			if ( this.tiles != null && this.preparedTileCount == this.tiles.length ) {
				return true;
			} else {
				return false;
			}
		}

		public void setHeight( int height ) {
			this.height = height;
		}

		public void setPreparedTileCount( int preparedTileCount ) {
			this.preparedTileCount = preparedTileCount;
		}

		public void setTiles( TileComponents[] tiles ) {
			this.tiles = tiles;
		}

		public void setWidth( int width ) {
			this.width = width;
		}

	}

	public static class TileComponents {

	    public static final int STATE_HIDE = 0;
	    public static final int STATE_SHOW = 1;
	    public static final int STATE_OUTSIDE = 2;

	    private Bitmap bitmap;
	    private int state;
	    private int alpha;
	    private String path;
	    private Rect rect;
	    private float priority;

	    public TileComponents() {
	        this.bitmap = null;
	        this.state = STATE_HIDE;
	        this.alpha = 0;
	        this.path = "";
	        this.rect = new Rect();
	        this.priority = Float.MAX_VALUE;
	    }

	    /**
	     * Adds without any bound; for example, 0 plus three steps of 85 gives 255.
	     */
	    public void addAlpha( int alpha ) {
	        this.alpha += alpha;
	    }

	    /**
	     * Recycles the bitmap and then drops it, so the tile no longer holds it; a tile whose
	     * bitmap is already null is left as it is.
	     */
	    public void dispose() {
	        if ( this.bitmap != null ) {
	            this.bitmap.recycle();
	            this.bitmap = null;
	        }
	    }

	    public int getAlpha() {
	        return this.alpha;
	    }

	    public Bitmap getBitmap() {
	        return this.bitmap;
	    }

		public String getPath() {
			return this.path;
		}

	    public Rect getRect() {
	        return this.rect;
	    }

	    public int getState() {
	        return this.state;
	    }

	    public void setAlpha( int alpha ) {
	        this.alpha = alpha;
	    }

	    public void setBitmap( Bitmap bitmap ) {
	        this.bitmap = bitmap;
	    }

		public void setPath( String path ) {
			this.path = path;
		}

	    public void setRect( Rect rect ) {
	        this.rect = rect;
	    }

	    public void setState( int state ) {
	        this.state = state;
	    }

	}

}
