/*
 * Hosts the EaseUI conversation list and contact list fragments in one container, with the contact
 * list hidden. After the activity is recreated, it reuses the fragments found by their tags.
 * Tapping a conversation opens ChatActivity, passing nicknames and avatars read from that
 * conversation's first message and arranged so that the "from" values describe the current user.
 * Every resume resets two stored preference flags.
 */
package com.allaren.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.easemob.chat.EMConversation;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.easeui.ui.EaseContactListFragment;
import com.allaren.model.MainUser;
import com.allaren.pref.sPreferences;

public class TellChatActivity extends BaseActivity implements OnClickListener{
	private EaseConversationListFragment conversationListFragment;
	private EaseContactListFragment contactListFragment;
	/**
	 * Static, yet reassigned on every onCreate, so it always refers to the newest activity's
	 * context.
	 */
	private static sPreferences isPreferences;
	private MainUser mainUser;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);		
		isPreferences=new sPreferences(this);
		EaseUI.getInstance().init(this);
		mainUser=(MainUser) getIntent().getSerializableExtra("ser_mainUser");
		conversationListFragment = (EaseConversationListFragment) getSupportFragmentManager().findFragmentByTag("conversation");
		contactListFragment = (EaseContactListFragment) getSupportFragmentManager().findFragmentByTag("contact");
		// Existing fragments are reused only when both tags are found; otherwise a new pair is
		// created.
		boolean restored = conversationListFragment != null && contactListFragment != null;
		if (!restored) {
			conversationListFragment = new EaseConversationListFragment();
			contactListFragment=new EaseContactListFragment();
		}
		conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
			@Override
			public void onListItemClicked(EMConversation conversation) {
				Intent intent = new Intent(TellChatActivity.this, ChatActivity.class);
				intent.putExtra("userId",conversation.getUserName());
				intent.putExtra("userId",conversation.getUserName());
				// If the current user sent the first message, its attributes pass through
				// unchanged; if not, from and to are swapped. So when "fromnickname" names the
				// other person, that name goes into "tonickname".
				if(conversation.getMessage(0).getStringAttribute("fromnickname","").equals(mainUser.getNickname())){
					intent.putExtra("fromnickname",conversation.getMessage(0).getStringAttribute("fromnickname",""));
					intent.putExtra("fromavatarurl",conversation.getMessage(0).getStringAttribute("fromavatarurl",""));
					intent.putExtra("tonickname",conversation.getMessage(0).getStringAttribute("tonickname",""));
					intent.putExtra("toavatarurl",conversation.getMessage(0).getStringAttribute("toavatarurl",""));
				}else{
					intent.putExtra("fromnickname",conversation.getMessage(0).getStringAttribute("tonickname",""));
					intent.putExtra("fromavatarurl",conversation.getMessage(0).getStringAttribute("toavatarurl",""));
					intent.putExtra("tonickname",conversation.getMessage(0).getStringAttribute("fromnickname",""));
					intent.putExtra("toavatarurl",conversation.getMessage(0).getStringAttribute("fromavatarurl",""));
				}
				startActivity(intent);
			}
		});
		// Restored fragments are already attached, so they are added only when new; adding them
		// again would put a second copy into the container.
		if (!restored) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, conversationListFragment, "conversation").add(R.id.container, contactListFragment, "contact").hide(contactListFragment).show(conversationListFragment).commit();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On each return to this screen, "hava_message" is stored as "0" and "i_head" as 2.
		isPreferences.updateSp("hava_message","0");
		isPreferences.updateSp("i_head",2);
	}

}
