// Stand-in for DSBridge-Android's merged runnables (see DWebView): case 0 runs a script in the page.
package wendu.dsbridge.clone;

public final class c_2 implements Runnable {
    private final int variant;
    private final DWebView webView;
    private final String script;

    public c_2(int variant, DWebView webView, String script) {
        this.variant = variant;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        if (variant == 0) {
            webView.evaluateJavascript(script, null);
        }
    }
}
