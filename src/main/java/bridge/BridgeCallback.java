package bridge;

/**
 * What BridgeWebViewClient reports to its web view: a JS return URL, a message waiting in the
 * page's queue, and a page that is ready (after the bridge script is injected).
 */
public interface BridgeCallback {
    void onReturn(String url);

    void onMessage();

    void onReady();
}
