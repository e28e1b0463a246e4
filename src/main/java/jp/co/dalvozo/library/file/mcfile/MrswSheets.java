/*
 * Holds an in-memory model of sheets and pages. A top-level container keeps sheets and pages in
 * two insertion-ordered maps keyed by id, plus a spine string that defaults to "left". Each sheet
 * carries its pixel size, paper size strings, an ordered page list, a keyed map and an ordered
 * list of rectangles, and four lists of overlay entries that only hold strings and flags. Nothing
 * here parses or validates: callers fill the objects through setters and the put/add methods, then
 * read them back by id or by position. The container's page map and each sheet's page list are
 * filled separately, so adding a page to one does not place it in the other.
 */
package jp.co.dalvozo.library.file.mcfile;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswPages.MrswPage;

public class MrswSheets implements Serializable {

	/**
	 * Kept until setSpine is called; getSpine passes the stored value through
	 * MrswTextUtils.getBlankIfEmpty instead of returning it raw.
	 */
	private String										spine			= "left";
	/**
	 * getSheetMapElementByIndex depends on this LinkedHashMap keeping insertion order; putting an
	 * existing id again replaces the sheet but keeps the key's first position.
	 */
	private LinkedHashMap<String, MrswSheet>			sheetMap		= new LinkedHashMap<String, MrswSheet>();
	/**
	 * Follows the same ordering rules as sheetMap, and is filled only through putPageMapElement or
	 * the live map from getPageMap, apart from any sheet's page list.
	 */
	private LinkedHashMap<String, MrswPage>				pageMap			= new LinkedHashMap<String, MrswPage>();

	/**
	 * A single sheet. Every collection field starts as an empty instance, so a getter returns null
	 * only after a setter has stored null.
	 */
	public static class MrswSheet implements Serializable, Cloneable {
		public static final String SIZE_VIEWPORT = "viewport";

		private String id = null;
		private int width = 0;
		private int height = 0;
		private String paperWidth = "0pt";
		private String paperHeight = "0pt";
		private String controlZoom = "false";
		private String size	= null;
		/**
		 * Only the page list inside is reachable from the sheet; MrswPages' own width and height
		 * have no accessor here.
		 */
		private MrswPages pages = new MrswPages();
		/**
		 * A HashMap, so unlike the container maps it keeps no order; putting an existing key
		 * replaces the earlier rectangle.
		 */
		private HashMap<String, MrswRectangle> rectangleMap = new HashMap<String, MrswRectangle>();
		private ArrayList<MrswOverlayA> overlayAList = new ArrayList<MrswOverlayA>();
	    private ArrayList<MrswOverlayObject> overlayObjectList = new ArrayList<MrswOverlayObject>();
	    private ArrayList<MrswOverlayLink> overlayLinkList = new ArrayList<MrswOverlayLink>();
	    private ArrayList<MrswOverlayZoom> overlayZoomList = new ArrayList<MrswOverlayZoom>();

		/**
		 * Ordered separately from rectangleMap; the same rectangle may be placed in both, and
		 * nothing here links or deduplicates them.
		 */
		private ArrayList<MrswRectangle> navigationList = new ArrayList<MrswRectangle>();

		/**
		 * Stays -1 until setNumber is called, so -1 is what an unnumbered sheet reports.
		 */
		private int number = -1;

		/**
		 * Object.clone copies field values, so the copy shares pages, rectangleMap, navigationList
		 * and the overlay lists with the original; adding to one of them on either object shows on
		 * both. Only the int and String fields become independent, and pages has no setter to
		 * detach it. The catch cannot fire because the class implements Cloneable; it only turns
		 * the checked exception into an InternalError.
		 */
		@Override
		public MrswSheet clone()
		{
			try
			{
				return (MrswSheet) super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new InternalError(e.toString());
			}
		}

		/**
		 * Each string getter hands its field to MrswTextUtils.getBlankIfEmpty rather than
		 * returning the field itself, while the int getters return their fields unchanged.
		 */
		public String getControlZoom() {
			return MrswTextUtils.getBlankIfEmpty(controlZoom);
		}
		public String getSize() {
			return MrswTextUtils.getBlankIfEmpty(size);
		}
		public int getHeight() {
			return height;
		}
		public String getId() {
			return MrswTextUtils.getBlankIfEmpty(id);
		}
		public int getWidth() {
			return width;
		}
		public void setControlZoom(String controlZoom) {
			this.controlZoom = controlZoom;
		}
		public void setSize(String size) {
			this.size = size;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setWidth(int width) {
			this.width = width;
		}

		public String getPaperHeight() {
			return MrswTextUtils.getBlankIfEmpty(paperHeight);
		}
		public String getPaperWidth() {
			return MrswTextUtils.getBlankIfEmpty(paperWidth);
		}
		public void setPaperHeight(String paperHeight) {
			this.paperHeight = paperHeight;
		}
		public void setPaperWidth(String paperWidth) {
			this.paperWidth = paperWidth;
		}

		/**
		 * Built fresh on each call with its origin fixed at zero, so width 800 and height 600 give
		 * left 0, top 0, right 800, bottom 600.
		 */
		public Rect getRect() {
			return new Rect(0, 0, width, height);
		}

		/**
		 * Returns the live list, not a copy, so callers add overlays by mutating it; the setter
		 * swaps the whole reference, and a clone made earlier keeps the old list.
		 */
		public ArrayList<MrswOverlayA> getOverlayAList() {
            return overlayAList;
        }

        public void setOverlayAList(ArrayList<MrswOverlayA> overlayAList) {
            this.overlayAList = overlayAList;
        }

        public ArrayList<MrswOverlayObject> getOverlayObjectList() {
            return overlayObjectList;
        }

        public void setOverlayObjectList(ArrayList<MrswOverlayObject> overlayObjectList) {
            this.overlayObjectList = overlayObjectList;
        }

        public ArrayList<MrswOverlayLink> getOverlayLinkList() {
            return overlayLinkList;
        }

        public void setOverlayLinkList(ArrayList<MrswOverlayLink> overlayLinkList) {
            this.overlayLinkList = overlayLinkList;
        }

        public ArrayList<MrswOverlayZoom> getOverlayZoomList() {
            return overlayZoomList;
        }

        public void setOverlayZoomList(ArrayList<MrswOverlayZoom> overlayZoomList) {
            this.overlayZoomList = overlayZoomList;
        }

        public HashMap<String, MrswRectangle> getRectangleMap() {
            return rectangleMap;
        }

        public void setRectangleMap(HashMap<String, MrswRectangle> rectangleMap) {
            this.rectangleMap = rectangleMap;
        }

		/**
		 * Delegates to the nested MrswPages; the list returned is live, so changes through it
		 * alter the sheet.
		 */
		public ArrayList<MrswPage> getPageList() {
			return pages.getPageList();
		}

		/**
		 * With three pages, position 1 returns the second page and position 3 returns null. A
		 * negative position passes the size check and reaches ArrayList.get, which throws
		 * IndexOutOfBoundsException.
		 */
		public MrswPage getPageListElement(int position) {
			return pages.getPageList().size() > position ? pages.getPageList().get(position) : null;
		}

		/**
		 * Reaches MrswPages' private pageList directly, which Java allows inside the enclosing
		 * class. It does not touch the container pageMap, set page or sheet numbers, or reject a
		 * page already in the list.
		 */
		public void addPageListElement(MrswPage page) {
            this.pages.pageList.add(page);
        }

		public ArrayList<MrswRectangle> getNavigationList() {
			return navigationList;
		}

		/**
		 * Uses the same bounds rule as getPageListElement: a position at or past the size gives
		 * null, and a negative one throws.
		 */
		public MrswRectangle getNavigationListElement(int position) {
			return navigationList.size() > position ? navigationList.get(position) : null;
		}

		public void setNavigationList(ArrayList<MrswRectangle> navigationList) {
			this.navigationList = navigationList;
		}

		public void addNavigationListElement(MrswRectangle rectangle) {
			navigationList.add(rectangle);
		}

        /**
         * Returns null both when the key is absent and when null was stored under it.
         */
        public MrswRectangle getRectangleMapElement(String key) {
			return rectangleMap.get(key);
		}

		public void putRectangleMapElement(String key, MrswRectangle rectangle) {
			this.rectangleMap.put(key, rectangle);
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		/**
		 * Reports only the scalar fields; pages, rectangles, overlays and number are left out.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append(" id="				+ getId()				+ ",");
			sb.append(" width="				+ getWidth()			+ ",");
			sb.append(" height="			+ getHeight()			+ ",");
			sb.append(" paperWidth="		+ getPaperWidth()		+ ",");
			sb.append(" paperHeight="		+ getPaperHeight()		+ ",");
			sb.append(" controlZoom="		+ getControlZoom()		+ ",");
			sb.append(" size="				+ getSize()				+ " }");
			return sb.toString();
		}

		/**
		 * Holds the page list plus its own width and height. It has no clone method, and a cloned
		 * sheet shares the same MrswPages instance.
		 */
		public static class MrswPages implements Serializable {
			private ArrayList<MrswPage> pageList = new ArrayList<MrswPage>();
			private int width = 0;
			private int height = 0;

			public int getWidth() {
				return width;
			}
			public int getHeight() {
				return height;
			}
			public ArrayList<MrswPage> getPageList() {
				return pageList;
			}
			public void setWidth(int width) {
				this.width = width;
			}
			public void setHeight(int height) {
				this.height = height;
			}
			public void setPageList(ArrayList<MrswPage> pageList) {
				this.pageList = pageList;
			}

			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				sb.append("{");
				sb.append(" width="				+ getWidth()									+ ",");
				sb.append(" height="			+ getHeight()									+ ",");
				// Prints only the page count, not the pages themselves.
				sb.append(" pageList.size="		+ getPageList().size()							+ "");
				sb.append(" }");
				return sb.toString();
			}

			/**
			 * One page: source, thumbnail and type strings with an integer position and size. Page
			 * and sheet numbers start at -1 through the constructor and stay there until set.
			 */
			public static class MrswPage implements Serializable, Cloneable {
				private String id = null;
				private String src = null;
				private String thumbnail = null;
				/**
				 * A page reports "unknown" as its type until setType replaces it.
				 */
				private String type = "unknown";
				private int x = 0;
				private int y = 0;
				/**
				 * No default here; the only constructor requires both values.
				 */
				private int width;
				private int height;

				private int pageNumber;
				private int sheetNumber;

				public MrswPage(int width, int height) {
					this.width = width;
					this.height = height;
					this.pageNumber = -1;
					this.sheetNumber = -1;
				}

				/**
				 * Every field is a primitive or an immutable String, so the copy shares nothing
				 * the original can change.
				 */
				@Override
				public MrswPage clone()
				{
					try
					{
						return (MrswPage) super.clone();
					}
					catch (CloneNotSupportedException e)
					{
						throw new InternalError(e.toString());
					}
				}

				public String getId() {
					return MrswTextUtils.getBlankIfEmpty(id);
				}
				public String getSrc() {
					return MrswTextUtils.getBlankIfEmpty(src);
				}
				public String getThumbnail() {
					return MrswTextUtils.getBlankIfEmpty(thumbnail);
				}
				public String getType() {
					return MrswTextUtils.getBlankIfEmpty(type);
				}
				public int getHeight() {
					return height;
				}
				public int getWidth() {
					return width;
				}
				public int getX() {
					return x;
				}
				public int getY() {
					return y;
				}
				public void setId(String id) {
					this.id = id;
				}
				public void setSrc(String src) {
					this.src = src;
				}
				public void setThumbnail(String thumbnail) {
					this.thumbnail = thumbnail;
				}
				public void setType(String type) {
					this.type = type;
				}
				public void setHeight(int height) {
					this.height = height;
				}
				public void setWidth(int width) {
					this.width = width;
				}
				public void setX(int x) {
					this.x = x;
				}
				public void setY(int y) {
					this.y = y;
				}

				/**
				 * Offsets the size by the stored position: x 10, y 20, width 100, height 50 give
				 * left 10, top 20, right 110, bottom 70.
				 */
				public Rect getRect() {
					return new Rect(x, y, x + width, y + height);
				}

				public int getPageNumber() {
					return pageNumber;
				}

				public int getSheetNumber() {
					return sheetNumber;
				}

				public void setPageNumber(int pageNumber) {
					this.pageNumber = pageNumber;
				}

				public void setSheetNumber(int sheetNumber) {
					this.sheetNumber = sheetNumber;
				}

				@Override
				public String toString() {
					StringBuilder sb = new StringBuilder();
					sb.append("{");
					sb.append(" id="				+ getId()				+ ",");
					sb.append(" src="				+ getSrc()				+ ",");
					sb.append(" thumbnail="			+ getThumbnail()		+ ",");
					sb.append(" type="				+ getType()				+ ",");
					sb.append(" rect="				+ getRect()				+ ",");
					sb.append(" pageNumber="		+ getPageNumber()		+ ",");
					sb.append(" sheetNumber="		+ getSheetNumber()		+ " }");
					return sb.toString();
				}
			}
		}

        /**
         * Holds one overlay entry's strings and flag. Target starts as "popup", transition as
         * "none" and showAsset as false; the rest stay null until set. Since every field is a
         * String or boolean, a clone is independent of the original.
         */
        public static class MrswOverlayA implements Serializable, Cloneable {
            private String region = null;
            private String asset = null;
            private String range = null;
            private String page = null;
            private String target = "popup";
            private String destination = null;
            private boolean showAsset = false;
            private String transition = "none";

            @Override
            public MrswOverlayA clone() {
                try {
                    return (MrswOverlayA) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new InternalError(e.toString());
                }
            }

            public String getRegion() {
                return MrswTextUtils.getBlankIfEmpty(region);
            }

            public String getAsset() {
                return MrswTextUtils.getBlankIfEmpty(asset);
            }

            public String getRange() {
                return MrswTextUtils.getBlankIfEmpty(range);
            }

            public String getPage() {
                return MrswTextUtils.getBlankIfEmpty(page);
            }

            public String getTarget() {
                return MrswTextUtils.getBlankIfEmpty(target);
            }

            public String getDestination() {
                return MrswTextUtils.getBlankIfEmpty(destination);
            }

            public boolean isShowAsset() {
                return showAsset;
            }

            public String getTransition() {
                return MrswTextUtils.getBlankIfEmpty(transition);
            }

            public void setRegion(String region) {
                this.region = region;
            }

            public void setAsset(String asset) {
                this.asset = asset;
            }

            public void setRange(String range) {
                this.range = range;
            }

            public void setPage(String page) {
                this.page = page;
            }

            public void setTarget(String target) {
                this.target = target;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }

            public void setShowAsset(boolean showAsset) {
                this.showAsset = showAsset;
            }

            public void setTransition(String transition) {
                this.transition = transition;
            }

            @Override
            public String toString() {
                return "{ region=" + getRegion() +
                        ", asset=" + getAsset() +
                        ", range=" + getRange() +
                        ", page=" + getPage() +
                        ", target=" + getTarget() +
                        ", destination=" + getDestination() +
                        ", showAsset=" + isShowAsset() +
                        ", transition=" + getTransition() + " }";
            }
        }

        /**
         * Carries the same region, asset, range and page strings as MrswOverlayA, without target,
         * destination, showAsset or transition; all four start null.
         */
        public static class MrswOverlayObject implements Serializable, Cloneable {
            private String region = null;
            private String asset = null;
            private String range = null;
            private String page = null;

            @Override
            public MrswOverlayObject clone() {
                try {
                    return (MrswOverlayObject) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new InternalError(e.toString());
                }
            }

            public String getRegion() {
                return MrswTextUtils.getBlankIfEmpty(region);
            }

            public String getAsset() {
                return MrswTextUtils.getBlankIfEmpty(asset);
            }

            public String getRange() {
                return MrswTextUtils.getBlankIfEmpty(range);
            }

            public String getPage() {
                return MrswTextUtils.getBlankIfEmpty(page);
            }

            public void setRegion(String region) {
                this.region = region;
            }

            public void setAsset(String asset) {
                this.asset = asset;
            }

            public void setRange(String range) {
                this.range = range;
            }

            public void setPage(String page) {
                this.page = page;
            }

            @Override
            public String toString() {
                return "{ region=" + getRegion() +
                        ", asset=" + getAsset() +
                        ", range=" + getRange() +
                        ", page=" + getPage() + " }";
            }
        }

        /**
         * Only a region and a page string, both null until set.
         */
        public static class MrswOverlayLink implements Serializable, Cloneable {
            private String region = null;
            private String page = null;

            @Override
            public MrswOverlayLink clone() {
                try {
                    return (MrswOverlayLink) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new InternalError(e.toString());
                }
            }

            public String getRegion() {
                return MrswTextUtils.getBlankIfEmpty(region);
            }

            public String getPage() {
                return MrswTextUtils.getBlankIfEmpty(page);
            }

            public void setRegion(String region) {
                this.region = region;
            }

            public void setPage(String page) {
                this.page = page;
            }

            @Override
            public String toString() {
                return "{ region=" + getRegion() +
                        ", page=" + getPage() + " }";
            }
        }

        /**
         * Only a region and a destination string, both null until set.
         */
        public static class MrswOverlayZoom implements Serializable, Cloneable {
            private String region = null;
            private String destination = null;

            @Override
            public MrswOverlayZoom clone() {
                try {
                    return (MrswOverlayZoom) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new InternalError(e.toString());
                }
            }

            public String getRegion() {
                return MrswTextUtils.getBlankIfEmpty(region);
            }

            public String getDestination() {
                return MrswTextUtils.getBlankIfEmpty(destination);
            }

            public void setRegion(String region) {
                this.region = region;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }

            @Override
            public String toString() {
                return "{ region=" + getRegion() +
                        ", destination=" + getDestination() + " }";
            }
        }

        /**
         * Rectangle with float coordinates, whose unit field says whether x, y, width and height
         * count pixels or percentages.
         */
        public static class MrswRectangle implements Serializable, Cloneable {
            public static final int UNIT_PIXEL = 0;
            public static final int UNIT_PERCENTAGE = 1;

            private String id;
            private float x;
            private float y;
            private float width;
            private float height;
            private boolean autoZoom;
            private int unit;

            /**
             * Delegates to clear so the defaults live in one place: a new rectangle and a cleared
             * one are in the same state, with autoZoom true and unit UNIT_PIXEL.
             */
            public MrswRectangle() {
                clear();
            }

            public void clear() {
                id = null;
                x = 0;
                y = 0;
                width = 0;
                height = 0;
                autoZoom = true;
                unit = UNIT_PIXEL;
            }

            @Override
            public MrswRectangle clone()
            {
                try
                {
                    return (MrswRectangle) super.clone();
                }
                catch (CloneNotSupportedException e)
                {
                    throw new InternalError(e.toString());
                }
            }

            public String getId() {
                return MrswTextUtils.getBlankIfEmpty(id);
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }

            public float getWidth() {
                return width;
            }

            public float getHeight() {
                return height;
            }

            public boolean isAutoZoom() {
                return autoZoom;
            }

            public int getUnit() {
                return unit;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setX(float x) {
                this.x = x;
            }

            public void setY(float y) {
                this.y = y;
            }

            public void setWidth(float width) {
                this.width = width;
            }

            public void setHeight(float height) {
                this.height = height;
            }

            public void setAutoZoom(boolean autoZoom) {
                this.autoZoom = autoZoom;
            }

            public void setUnit(int unit) {
                this.unit = unit;
            }

            /**
             * Ignores unit, so percentage values are copied into the Rect unchanged. Right and
             * bottom are summed in float before truncation: x 10.7 and width 5.6 give left 10 and
             * right (int) 16.3 = 16, not 10 + 5 = 15.
             */
            public Rect getRect() {
                return new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
            }

            @Override
            public String toString() {
                return "{ id=" + getId() + ", rect=" + getRect() + " }";
            }
        }
	}

	public String getSpine() {
		return MrswTextUtils.getBlankIfEmpty(spine);
	}
	public void setSpine(String spine) {
		this.spine = spine;
	}

	/**
	 * Checks containsKey rather than get, so an id mapped to null still counts as present.
	 */
	public boolean existPage(String id) {
		return pageMap.containsKey(id);
	}

	public boolean existSheet(String id) {
		return sheetMap.containsKey(id);
	}

	public LinkedHashMap<String, MrswPage> getPageMap() {
		return pageMap;
	}

	public MrswPage getPageMapElement(String id) {
		return pageMap.get(id);
	}

	/**
	 * An id already in the map gets its page replaced while keeping its first position in the
	 * order.
	 */
	public void putPageMapElement(String id, MrswPage page) {
		pageMap.put(id, page);
	}

	public int getPageMapSize() {
		return pageMap.size();
	}

	/**
	 * Copies every value into a new array on each call, so looping over all indices costs
	 * quadratic time. toArray returns Object[], hence the cast. The order is insertion order, and
	 * an index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
	 */
	public MrswPage getPageMapElementByIndex(int index) {
		return (MrswPage) pageMap.values().toArray()[index];
	}

	/**
	 * Returns the live map, so callers that add or remove through it change the container
	 * directly.
	 */
	public LinkedHashMap<String, MrswSheet> getSheetMap() {
		return sheetMap;
	}

	public MrswSheet getSheetMapElement(String id) {
		return sheetMap.get(id);
	}

	public void putSheetMapElement(String id, MrswSheet sheet) {
		sheetMap.put(id, sheet);
	}

	public int getSheetMapSize() {
		return sheetMap.size();
	}

	/**
	 * Follows the same rules as getPageMapElementByIndex: an array is copied on each call, order
	 * is insertion order, and an out-of-range index throws.
	 */
	public MrswSheet getSheetMapElementByIndex(int index) {
		return (MrswSheet) sheetMap.values().toArray()[index];
	}
}
