/*
 * Plain data holder for an info response. The issue part maps each ACL key to a permitted sheet of
 * areas, each with an account list and a rectangle. The publisher part maps accounts to attribute
 * names, and attribute names to a color and a size. Each part fills itself from a JSONObject
 * through its parse method and is read back through getPermittedSheet, getAccount and
 * getAttribute. Parsing stops silently at the first JSONException and keeps whatever was added
 * before it.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import android.graphics.RectF;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonComponentsInfo {
	
	static protected class PublisherComponents {
		
		static protected class ListComponents {
			
			static protected class AttributeComponents {
				protected String color;
				protected String name;
				protected String size;
				
				@Override
				public String toString() {
					return "{ " + "name=" + name + ", size=" + size + ", color=" + color + " }";
				}
			}
			
			static protected class AccountComponents {
				protected String account;
				protected String attribute;
				protected String name;
				
				@Override
				public String toString() {
					return "{ " + "name=" + name + ", account=" + account + ", attribute=" + attribute + " }";
				}
			}
			
			/**
			 * Keyed by each account's "account" value, which is "" when the key is missing; a
			 * repeated value replaces the earlier entry.
			 */
			protected HashMap<String, AccountComponents> accounts = new HashMap<String, AccountComponents>();
			/**
			 * Keyed by attribute name, which AccountComponents.attribute refers to; when a name
			 * repeats, the last entry is kept.
			 */
			protected HashMap<String, AttributeComponents> attributes = new HashMap<String, AttributeComponents>();
			
			public void addAccount(JSONObject data) {
				AccountComponents newValue = new AccountComponents();
				newValue.name = data.optString("name", "");
				newValue.account = data.optString("account", "");
				newValue.attribute = data.optString("attribute", "");
				accounts.put(newValue.account, newValue);
			}
			
			public void addAttribute(JSONObject data) {
				AttributeComponents newValue = new AttributeComponents();
				newValue.name = data.optString("name", "");
				newValue.size = data.optString("size", "");
				newValue.color = data.optString("color", "");
				attributes.put(newValue.name, newValue);
			}
		}
		
		protected ListComponents list = new ListComponents();
		
		protected String name;
		protected String publisherId;

		public ListComponents.AccountComponents getAccount(String account) {
			
			return list.accounts.get(account);
		}
		
		public ListComponents.AttributeComponents getAttribute(String attribute) {
			
			return list.attributes.get(attribute);
		}
		
		public void parse(JSONObject data) {
			try {
				// "accounts" is read first, so if it is missing the exception skips "attributes"
				// too; a missing "attributes" still keeps the accounts already added.
				JSONArray accounts = data.getJSONArray("accounts");
				int accountsCount = accounts.length();
				if(accountsCount > 0) {
					for(int i = 0; i < accountsCount; i++) {
						list.addAccount(accounts.getJSONObject(i));
					}
				}
				
				JSONArray attributes = data.getJSONArray("attributes");
				int attributesCount = attributes.length();
				if(attributesCount > 0) {
					for(int i = 0; i < attributesCount; i++) {
						list.addAttribute(attributes.getJSONObject(i));
					}
				}
			}
			catch(JSONException e) {
			}
		}
		
		@Override
		public String toString() {
			return "{ " + "name=" + name + ", publisherId=" + publisherId + " }";
		}
	}
	
	static protected class IssueComponents {
		
		public static class PermittedAreaComponents {
			
			protected ArrayList<String> accounts = new ArrayList<String>();
			/**
			 * Stays at 0,0,0,0 when the response gives fewer than four rect values.
			 */
			protected RectF rect = new RectF();
			
			@Override
			public String toString() {
				return "{ accounts=" + accounts + ", rect=" + rect + " }";
			}
		}
		
		static protected class PermittedSheetComponents {
			protected ArrayList<PermittedAreaComponents> areas = new ArrayList<PermittedAreaComponents>();
			
			public void parse(JSONObject data) {
				// The area is added after the try, so even on a JSONException the sheet gets one
				// area holding whatever was parsed before the failure.
				PermittedAreaComponents newValue = new PermittedAreaComponents();
				
				try {
					JSONArray accounts = data.getJSONArray("accounts");
					int accountsCount = accounts.length();
					if(accountsCount > 0) {
						for(int i = 0; i < accountsCount; i++) {
							// Each element must be a string; a non-string value makes the cast
							// throw ClassCastException, which the catch below does not take.
							newValue.accounts.add((String)accounts.get(i));
						}
					}
					
					JSONArray rect = data.getJSONArray("rect");
					int rectCount = rect.length();
					// Only the first four values are used, as left, top, right and bottom; any
					// extra values are ignored.
					if(rectCount >= 4) {
						float left, top, right, bottom;
						
						// Each value must be a JSON number, integer or fractional; anything else
						// throws JSONException.
						left = BigDecimal.valueOf(rect.getDouble(0)).floatValue();
						top = BigDecimal.valueOf(rect.getDouble(1)).floatValue();
						right = BigDecimal.valueOf(rect.getDouble(2)).floatValue();
						bottom = BigDecimal.valueOf(rect.getDouble(3)).floatValue();
						newValue.rect.set(left, top, right, bottom);
					}
				}
				catch(JSONException e) {
				}

				areas.add(newValue);
			}
		}
		
		protected String issueId;
		protected String title;
		/**
		 * A LinkedHashMap keeps the ACL keys in response order.
		 */
		protected LinkedHashMap<String, PermittedSheetComponents> permittedSheetMap = new LinkedHashMap<String, PermittedSheetComponents>();
		
		public PermittedSheetComponents getPermittedSheet(String id) {
			
			return permittedSheetMap.get(id);
		}
		
		public void parse(JSONObject data) {
			try {
				// A JSONException on one key, such as a value that is not an array, ends the loop
				// and leaves the keys after it unparsed.
				Iterator<String> keys = data.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					JSONArray permittedSheets = data.getJSONArray(key);
					
					int sheetsCount = permittedSheets.length();
					for(int i = 0; i < sheetsCount; i++) {
						PermittedSheetComponents newValue = new PermittedSheetComponents();
						newValue.parse(permittedSheets.getJSONObject(i));
						
						// put runs once per array element under the same key, so only the last
						// sheet of each key's array stays; for example, an array of two objects
						// leaves the second, with its one area.
						permittedSheetMap.put(key, newValue);
					}
				}
			}
			catch(JSONException e) {
			}
		}
		
		@Override
		public String toString() {
			return "{ issueId=" + issueId + ", title=" + title + ", permittedSheetMap.size()=" + permittedSheetMap.size() + " }";
		}
	}
	
	@SuppressWarnings("unused")
	private static final String TAG = JsonComponentsInfo.class.getSimpleName();
	
	protected IssueComponents issue;
	protected PublisherComponents publisher;
}
