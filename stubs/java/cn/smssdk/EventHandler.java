// Stand-in for SMSSDK, which no registry serves: the handler the app registers with SMSSDK, told
// what became of each code asked for or checked.
package cn.smssdk;

public class EventHandler {

	/** event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data: the code sent, or the number checked. */
	public void afterEvent(int event, int result, Object data) {
	}
}
