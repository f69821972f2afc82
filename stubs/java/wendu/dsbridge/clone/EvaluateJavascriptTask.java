// Stand-in for DSBridge-Android's runnable behind evaluateJavascript (see DWebView): runs a script in the page.
package wendu.dsbridge.clone;

public final class EvaluateJavascriptTask implements Runnable {
    private final DWebView webView;
    private final String script;

    public EvaluateJavascriptTask(DWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        webView.evaluateJavascript(script, null);
    }
}
