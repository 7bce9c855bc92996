/*
 * Shows and sends text messages in the conversation with the user whose id arrives in the intent
 * extra userId. Each sent message carries both sides' nicknames and avatar URLs as attributes. The
 * list shows each message as its fromnickname attribute followed by its body. The list is rebuilt
 * from the whole conversation in onCreate and after each send.
 */
package com.allaren.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户聊天；发送的消息带双方的昵称和头像，会话列表从第一条消息读取
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private String toChatUsername;
	private String fromnickname, fromavatarurl, tonickname, toavatarurl;
	private EMConversation conversation;
	private ListView lv_chat;
	private EditText et_chat;
	/**
	 * This is the adapter's backing list. showMessages clears and refills this same instance and
	 * then notifies, so the adapter never needs replacing.
	 */
	private List<String> lines = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		comFunction.notification(this, R.color.zhu_zi);
		toChatUsername = getIntent().getStringExtra("userId");
		fromnickname = getIntent().getStringExtra("fromnickname");
		fromavatarurl = getIntent().getStringExtra("fromavatarurl");
		tonickname = getIntent().getStringExtra("tonickname");
		toavatarurl = getIntent().getStringExtra("toavatarurl");
		((TextView) findViewById(R.id.tv_chat_title)).setText(tonickname);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.tv_chat_send).setOnClickListener(this);
		et_chat = (EditText) findViewById(R.id.et_chat);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		lv_chat.setAdapter(adapter);
		// The conversation is keyed by the other user's id.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		showMessages();
	}

	private void showMessages() {
		lines.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			// A missing attribute shows as an empty name before the colon.
			lines.add(message.getStringAttribute("fromnickname", "") + ": " + message.getBody());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_chat_send:
			String text = et_chat.getText().toString().trim();
			// The text was already trimmed, so this check only stops empty sends.
			if (comFunction.isNullorSpace(text)) {
				break;
			}
			EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
			message.setAttribute("fromnickname", fromnickname);
			message.setAttribute("fromavatarurl", fromavatarurl);
			message.setAttribute("tonickname", tonickname);
			message.setAttribute("toavatarurl", toavatarurl);
			EMChatManager.getInstance().sendMessage(message);
			et_chat.setText("");
			showMessages();
			break;
		default:
			break;
		}
	}
}
