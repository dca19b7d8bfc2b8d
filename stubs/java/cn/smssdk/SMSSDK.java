// Stand-in for SMSSDK, which no registry serves: no SMS is sent. It issues a code for a number and
// hands it to the registered handlers, as the text the user reads on his phone; its check accepts
// only the last code it issued for that number, once.
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/** Issues a four-digit code for the number and hands it to the handlers. */
	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (SMSSDK.class) {
			codes.put(country + phone, code);
		}
		// The handlers run at once on the calling thread, whereas SMSSDK calls afterEvent only
		// after its server request and off the UI thread.
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, code);
	}

	/** Completes when the code is the one issued for the number, which is then used up. */
	public static void submitVerificationCode(String country, String phone, String code) {
		boolean right;
		synchronized (SMSSDK.class) {
			right = code != null && code.equals(codes.get(country + phone));
			if (right) {
				codes.remove(country + phone);
			}
		}
		afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, right ? RESULT_COMPLETE : RESULT_ERROR, phone);
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : copy) {
			handler.afterEvent(event, result, data);
		}
	}
}
