/*
 * Shows the text from a scan. It reads the "content" extra and closes the page when the extras are
 * missing or the text is empty. URLs are handed to ScanUrlActivity under the "url" key and the
 * page closes; any other text is shown under a title.
 */
package com.lorsalia.sp.pages.result.scanResult.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.pages.webview.v.ScanUrlActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class ScanResultActivity extends BaseActivity {

    private TextView content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_result);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        content = findViewById(R.id.tv_content);

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        // The empty default sends a missing key into the same early close as empty text.
        String str = bundle.getString("content", "");
        if (StringUtil.isEmpty(str)) {
            finish();
            return;
        }
        // URL content never reaches this page's view; the page closes right after starting the web
        // page.
        if (StringUtil.isUrl(str)) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("url", str);
            skipActivity(ScanUrlActivity.class, bundle1);
            finish();
            return;
        }
        content.setText(str);
        // The title is set only on the plain-text path, after all early returns.
        initTitle(true, -1, UI.getString(R.string.scan_result_text), null, null);
    }
}
