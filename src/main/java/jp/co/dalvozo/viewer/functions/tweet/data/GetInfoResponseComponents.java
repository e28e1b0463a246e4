/*
 * Parses an info response into issue permissions and publisher account attributes held in a
 * JsonComponentsInfo, then answers lookups from it. setData must run before the getters give real
 * answers. Until then, info has a null issue and a null publisher, so the attribute getters return
 * Integer.MAX_VALUE and isPermitTweet returns false. The attribute getters go from an account to
 * its attribute name, then from that name to the attribute's color or size.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoResponseComponents extends BaseResponseComponents {

	@SuppressWarnings("unused")
	private static final String TAG = GetInfoResponseComponents.class.getSimpleName();
	
	private JsonComponentsInfo info = new JsonComponentsInfo();
	
	public int getAccountAttributeColor(String account) {
		// Integer.MAX_VALUE is returned when the account or its attribute is not known.
		int color = Integer.MAX_VALUE;
		
		if(info.publisher != null) {
			JsonComponentsInfo.PublisherComponents.ListComponents.AccountComponents accountValue = info.publisher.getAccount(account);
			if(accountValue != null) {
				JsonComponentsInfo.PublisherComponents.ListComponents.AttributeComponents attrValue = info.publisher.getAttribute(accountValue.attribute);
				if(attrValue != null) {
					// The stored color comes from optString and may be empty; Color.parseColor
					// throws IllegalArgumentException for a string it cannot read, and nothing
					// here catches it.
					color = Color.parseColor(attrValue.color);
				}
			}
		}
		
		return color;
	}
	
	public int getAccountAttributeSize(String account) {
		int size = Integer.MAX_VALUE;
		
		if(info.publisher != null) {
			JsonComponentsInfo.PublisherComponents.ListComponents.AccountComponents accountValue = info.publisher.getAccount(account);
			if(accountValue != null) {
				JsonComponentsInfo.PublisherComponents.ListComponents.AttributeComponents attrValue = info.publisher.getAttribute(accountValue.attribute);
				if(attrValue != null) {
					// Likewise, Integer.parseInt throws NumberFormatException for an empty or
					// non-numeric size such as "".
					size = Integer.parseInt(attrValue.size);
				}
			}
		}
		
		return size;
	}
	
	public boolean isPermitTweet(String id) {
		
		// True only after a successful parse whose issue ACL has an entry under this id.
		return isSuccess() && info.issue != null && info.issue.getPermittedSheet(id) != null;
	}
	
	public void setData(String jsonString) {
		
		// An empty or null string resets success and the error but keeps the info from any earlier
		// parse.
		if(TextUtils.isEmpty(jsonString)) {
			dispose();
		}
		else {
			// A JSONException part way through keeps whatever was already parsed into info, and
			// success is not set.
			try {
				JSONObject node = new JSONObject(jsonString);
				
				setError(node.getJSONObject("error"));
				// Success is set only when the error code is 0; with any other code, the earlier
				// info and success flag stay as they were.
				if(getErrorCode() == 0) {
					info = new JsonComponentsInfo();
					{
						// A null or missing issue_info still gives an empty IssueComponents, so
						// isPermitTweet finds no sheet instead of failing on null.
						if(node.isNull("issue_info")) {
							info.issue = new JsonComponentsInfo.IssueComponents();
						}
						else {
							JSONObject issueInfo = node.getJSONObject("issue_info");
							
							info.issue = new JsonComponentsInfo.IssueComponents();
							info.issue.issueId = issueInfo.optString("issue_id", "");
							info.issue.title = issueInfo.optString("title", "");
							
							if(issueInfo.has("acl")) {
								info.issue.parse(issueInfo.getJSONObject("acl"));
							}
						}
					}
					{
						if(node.isNull("publisher_info")) {
							info.publisher = new JsonComponentsInfo.PublisherComponents();
						}
						else {
							JSONObject publisherInfo = node.getJSONObject("publisher_info");
							
							info.publisher = new JsonComponentsInfo.PublisherComponents();
							info.publisher.name = publisherInfo.optString("name", "");
							info.publisher.publisherId = publisherInfo.optString("publisher_id", "");
							
							if(publisherInfo.has("account_info")) {
								info.publisher.parse(publisherInfo.getJSONObject("account_info"));
							}
						}
					}
					
					setResult(true);
				}
			}
			catch(JSONException e) {
			}
		}
	}
}
