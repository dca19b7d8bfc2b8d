// Stand-in for RongCloud IMKit, which no registry serves: the conversation screen's message area.
// No chat server is rebuilt: it lists the messages the chat stand-in holds for the conversation of
// the activity's rong:// URI, and its 位置 button asks the app's location provider for a location
// to send.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment {
	private ArrayAdapter<String> adapter;
	private String targetId = "";
	private Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri uri = getActivity().getIntent().getData();
		if (uri != null && uri.getQueryParameter("targetId") != null) {
			targetId = uri.getQueryParameter("targetId");
			type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		}
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button location = new Button(getActivity());
		location.setText("位置");
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.getLocationProvider().onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {
					@Override
					public void onSuccess(LocationMessage message) {
						// The message is only added to RongIM's list and appears at the next
						// onResume. The conversation is not moved up, the listener is not told,
						// and nothing is sent, unlike IMKit.
						RongIM.getInstance().getMessages().add(Message.obtain(targetId, type, message));
					}
				});
			}
		});
		layout.addView(location);
		return layout;
	}

	/** Lists the conversation's messages again, as when coming back from the map. */
	@Override
	public void onResume() {
		super.onResume();
		adapter.clear();
		for (Message m : RongIM.getInstance().getMessages()) {
			// Only location messages are listed, unlike IMKit's screen, which shows every kind.
			if (m.getTargetId().equals(targetId) && m.getContent() instanceof LocationMessage) {
				adapter.add("[位置] " + ((LocationMessage) m.getContent()).getPoi());
			}
		}
	}
}
