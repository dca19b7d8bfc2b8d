// Stand-in for RongCloud IMKit, which no registry serves: the conversation list, a plain list of
// the conversations the chat stand-in holds; a tap opens the conversation again.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
	private Uri uri;

	/** rong://<package>/conversationlist?<type>=<aggregated>; the stand-in lists every type alike. */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is copied once, so later messages show only when the view is made again, unlike
		// IMKit's list, which updates as they arrive.
		final List<Conversation> list = new ArrayList<Conversation>(RongIM.getInstance().getConversationList());
		List<String> names = new ArrayList<String>();
		for (Conversation c : list) {
			names.add(TextUtils.isEmpty(c.getConversationTitle()) ? c.getTargetId() : c.getConversationTitle());
		}
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = list.get(position);
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), c.getConversationTitle());
			}
		});
		return listView;
	}
}
