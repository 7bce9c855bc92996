// Stand-in for the EaseUI 2.x chat UI kit (not served by any registry): its shared constants.
// Written from its callers.
package com.easemob.easeui;

public class EaseConstant {
	/** Intent extra naming the user to chat with. */
	public static final String EXTRA_USER_ID = "userId";
}
