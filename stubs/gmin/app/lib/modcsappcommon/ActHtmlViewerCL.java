package gmin.app.lib.modcsappcommon;

/*
 * Stand-in for the HTML viewer of the maker's common library, which no registry serves: a plain
 * screen that shows the report file given as the Uri string in extra "fp" in a WebView. Extra
 * "thx" is the theme id to use (0 = the app theme).
 */

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ActHtmlViewerCL extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("thx", 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        WebView view = new WebView(this);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setBuiltInZoomControls(true);
        setContentView(view);
        String fp = getIntent().getStringExtra("fp");
        if (fp != null) view.loadUrl(fp);
    }
}
