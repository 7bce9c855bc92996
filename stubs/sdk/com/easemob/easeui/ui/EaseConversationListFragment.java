// Stand-in for the EaseUI 2.x chat UI kit (not served by any registry): a list of the conversations
// in EMChatManager (user name and last message, newest first), refreshed on resume, that reports a
// tap to its listener. Views are built in code. Written from its callers.
package com.easemob.easeui.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

public class EaseConversationListFragment extends Fragment {
	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private EaseConversationListItemClickListener listener;
	private BaseAdapter adapter;

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new BaseAdapter() {
			public int getCount() {
				return conversations.size();
			}

			public Object getItem(int position) {
				return conversations.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// Each row is built in code and holds only the user name and the last message text,
			// whereas EaseUI inflates its conversation rows from a layout that also shows an
			// avatar, the time and the unread count.
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
					row = new LinearLayout(parent.getContext());
					row.setOrientation(LinearLayout.VERTICAL);
					row.setPadding(pad, pad, pad, pad);
					TextView name = new TextView(parent.getContext());
					name.setTypeface(Typeface.DEFAULT_BOLD);
					row.addView(name);
					row.addView(new TextView(parent.getContext()));
				}
				EMConversation c = conversations.get(position);
				EMMessage last = c.getLastMessage();
				((TextView) row.getChildAt(0)).setText(c.getUserName());
				((TextView) row.getChildAt(1)).setText(last != null ? last.getBody() : "");
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onListItemClicked(conversations.get(position));
				}
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Reloads the conversations that have messages, the newest last message first. */
	public void refresh() {
		conversations.clear();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			if (c.getLastMessage() != null) {
				conversations.add(c);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime(), tb = b.getLastMessage().getMsgTime();
				return ta < tb ? 1 : ta > tb ? -1 : 0;
			}
		});
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
