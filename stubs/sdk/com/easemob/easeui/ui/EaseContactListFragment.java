// Stand-in for the EaseUI 2.x chat UI kit (not served by any registry): the contact list fragment.
// The app gives it no contacts (it is added hidden), so it shows an empty list. Written from its callers.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class EaseContactListFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(getActivity());
	}
}
