// Working replacement for afinal's AjaxCallBack: what FinalHttp answers on the main thread.
// Only the three methods the app overrides; each does nothing unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Bytes done so far (current) out of count, while a request body is sent or a reply read. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** An exception, or an HTTP error status; strMsg says which. */
	public void onFailure(Throwable t, String strMsg) {
	}
}
